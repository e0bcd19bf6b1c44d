/*
 * Callback with two overloads, one value tagged by a string id or a list of values; it extends
 * Serializable, and InputDialog uses the first with id "google_file_name".
 */
package com.dalvifen.fadi.easyaccounting;

import java.io.Serializable;
import java.util.List;

public interface IFDataChange extends Serializable {
    void GetValueObject(Object v, String id);

    void GetValueObject(List<Object> value);


}
