package com.melvolor.model;

/**
 * This is a model class designed for getting details from the back-server for
 * the driver Dashboard 
 */
public class DashboardSummaryModel {
   /**
    * Boxed types: every getter may return null when the server omits a field.
    */
   private Long date;

   private Integer tripCount;

  /**
   * Callers unboxing avgRating or tripCount directly will throw on a missing value.
   */
  private Float avgRating;

  private Double totalEarning;

  public Long getDate() {
    return date;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public Integer getTripCount() {
    return tripCount;
  }

  public void setTripCount(Integer tripCount) {
    this.tripCount = tripCount;
  }

  public Float getAvgRating() {
    return avgRating;
  }

  public void setAvgRating(Float avgRating) {
    this.avgRating = avgRating;
  }

  public Double getTotalEarning() {
    return totalEarning;
  }

  public void setTotalEarning(Double totalEarning) {
    this.totalEarning = totalEarning;
  }
}
