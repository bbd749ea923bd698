package com.rensanix.labeltrace.model;

/**
 * The recognised area of a RecogResp.
 */
public class RectangleBean {
}
