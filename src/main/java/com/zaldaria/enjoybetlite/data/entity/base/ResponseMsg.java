/*
 * Outer response wrapper holding pver, a RespMsg and a top-level ErrorMsg.
 */
package com.zaldaria.enjoybetlite.data.entity.base;

public class ResponseMsg {
    public String pver = null;
    public RespMsg resp = null;
    public ErrorMsg error = null;
}
