package com.gallaza.gallazaSdk.networking.domain.models;

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import gallaza.gallazaApp.Networking.Status;

/**
 * Generic wrapper for a service response.
 *
 * @param <T> the body type.
 */
public class Resource<T> {

    /**
     * Unlike the idenfycore Resource, the error object here is an GallazaError. Each factory leaves
     * the fields it does not take as null, so callers check for null before use.
     */
    public final Status status;
    public final T data;
    public final String message;
    public final GallazaError gallazaError;

    public Resource(Status status, T data, String message, GallazaError gallazaError) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.gallazaError = gallazaError;
    }


    public static <T> Resource<T> error(T data) {
        return new Resource<>(Status.ERROR, data, null, null);
    }

    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(Status.ERROR, data, message, null);
    }

    public static <T> Resource<T> error(Throwable throwable) {
        return new Resource<>(Status.ERROR, null, throwable.getMessage(), null);
    }

    public static <T> Resource<T> error(String message) {
        return new Resource<>(Status.ERROR, null, message, null);
    }

    public static <T> Resource<T> error(GallazaError gallazaError) {
        return new Resource<>(Status.ERROR, null, null, gallazaError);
    }

    public static <T> Resource<T> error(String message, Throwable throwable) {
        return new Resource<>(Status.ERROR, null, message, null);
    }

    /**
     * errorResponse must not be null, since its message is read here. Only that message is kept,
     * and gallazaError stays null.
     */
    public static <T> Resource<T> error(T data, GallazaErrorResponse errorResponse) {
        return new Resource<>(Status.ERROR, data, errorResponse.getMessage(), null);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, null);
    }
}
