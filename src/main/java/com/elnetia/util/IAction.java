/*
 * Declares insert, update, inquiry and entity operations on untyped data, each returning a
 * SimpleResponse.
 */
package com.elnetia.util;

public interface IAction {

    public SimpleResponse insert(Object data, String createdBy);

    public SimpleResponse update(Object data, String createdBy);

    public SimpleResponse inquiry(Object data);

    public SimpleResponse entity(Object data);

}
