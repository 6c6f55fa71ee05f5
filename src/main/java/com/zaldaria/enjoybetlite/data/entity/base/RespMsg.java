/*
 * Response body: a name, a data string and an optional ErrorMsg.
 */
package com.zaldaria.enjoybetlite.data.entity.base;

public class RespMsg {
    public String name = null;
    public String data = null;
    public ErrorMsg error = null;
}
