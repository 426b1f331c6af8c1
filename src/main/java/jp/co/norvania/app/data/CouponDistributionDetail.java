/*
 * Empty type with no fields or methods; CouponDistributionData holds one.
 */
package jp.co.norvania.app.data;

public class CouponDistributionDetail {}
