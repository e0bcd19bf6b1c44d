/*
 * Single-method callback that receives an Integer user id once an operation completes.
 */
package com.dalvifen.fadi.easyaccounting;

public interface UserCompleteCallback {

    void GetUserComplete(Integer userId);
}
