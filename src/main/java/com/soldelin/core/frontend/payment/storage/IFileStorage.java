/*
 * Declares saving an object and reloading it by reflective Type; both calls may throw IOException.
 */
package com.soldelin.core.frontend.payment.storage;

import java.io.IOException;
import java.lang.reflect.Type;

public interface IFileStorage {

    void save(Object data) throws IOException;

    <T> T load(Type typeOfT) throws IOException;

}
