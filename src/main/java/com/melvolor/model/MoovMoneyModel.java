package com.melvolor.model;

/**
 * Body of the Moov money payment call.
 * No caller reads or sets a field yet.
 */
public class MoovMoneyModel {
}
