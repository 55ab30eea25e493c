/*
 * Lets a model build the object sent to the server.
 */
package com.obladex.prometheus.model;

public interface IServerRequestModel {
    public Object buildServerRequestModel();
}
