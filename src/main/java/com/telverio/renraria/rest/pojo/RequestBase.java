package com.telverio.renraria.rest.pojo;

/**
 * The JSON body of every request to the server and of every answer from it.
 */
public class RequestBase {
}
