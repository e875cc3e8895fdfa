/*
 * Fixes the generic response base's type parameter to Object and adds no members of its own.
 */
package com.fenvabex.statistics.bean;

public class UserActiveResponseBean extends BaseResponseBean<Object> {
}
