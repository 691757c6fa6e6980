package com.melvolor.model;

/**
 * The driver's dashboard summary reply.
 * No caller reads or sets a field yet.
 */
public class DashboardModel {
}
