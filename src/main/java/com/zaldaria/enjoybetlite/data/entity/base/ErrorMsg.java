/*
 * Error code and message, nested in both RespMsg and ResponseMsg.
 */
package com.zaldaria.enjoybetlite.data.entity.base;

public class ErrorMsg {
    public int code = 0;
    public String message = null;
}
