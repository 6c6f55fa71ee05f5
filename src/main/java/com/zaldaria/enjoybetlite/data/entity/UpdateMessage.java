/*
 * Update notice whose public fields parseObject fills from same-named JSON keys; games comes from
 * a JSON array of UpdateMessageGame objects.
 */
package com.zaldaria.enjoybetlite.data.entity;

import com.zaldaria.enjoybetlite.tools.Json2JavaTool;

import java.util.List;

public class UpdateMessage {
    public int version_code = 0;
    public String version_num = "";
    public String url = "";
    public String description = "";
    public int is_mandatory = 0;
    @Json2JavaTool.JsonArrayElement(clazz=UpdateMessageGame.class)
    public List<UpdateMessageGame> games = null;
}
