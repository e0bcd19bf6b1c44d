/*
 * Plain response holder with public fields; success starts false and value empty.
 */
package com.dalvifen.fadi.easyaccounting;

public class ResponseWrapper {
    public String value = "";
    public Integer code = null;
    public Boolean success = false;
    public String message = null;
    public Object payload;
}
