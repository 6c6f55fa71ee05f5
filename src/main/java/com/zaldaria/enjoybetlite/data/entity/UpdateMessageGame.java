/*
 * One element of UpdateMessage.games, each field read from its same-named JSON key.
 */
package com.zaldaria.enjoybetlite.data.entity;

public class UpdateMessageGame {
    public String game_id = "";
    public String last_version = "";
    public String path = "";
    public String size = "";
}
