package gallaza.gallazaApp.Networking;

import androidx.annotation.Nullable;

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;

/**
 * Holds a Status plus optional data, message and GallazaError; each factory fills only some of
 * them.
 */
public class Resource<T> {
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;
    @Nullable
    public final GallazaError gallazaError;

    public Resource(Status status, @Nullable T data, @Nullable String message,
                     @Nullable GallazaError gallazaErrorResponse) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.gallazaError = gallazaErrorResponse;
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null, null);
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null, null);
    }


    /**
     * Creates error Resource instance that references gallazaErrorResponse.
     *
     * @param gallazaErrorResponse the error to carry
     * @param <T>                 type of the resource data
     * @return the error resource
     */
    public static <T> Resource<T> error(GallazaError gallazaErrorResponse) {
        return new Resource<>(Status.ERROR, null, null, gallazaErrorResponse);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg, null);
    }

    public static <T> Resource<T> error(String msg) {
        return new Resource<>(Status.ERROR, null, msg, null);
    }

    /**
     * Only msg is stored; the throwable is not kept.
     */
    public static <T> Resource<T> error(String msg, Throwable error) {
        return new Resource<>(Status.ERROR, null, msg, null);
    }

    public static <T> Resource<T> error(@Nullable T data) {
        return new Resource<>(Status.ERROR, data, null, null);
    }

    public static <T> Resource<T> error(Throwable error) {
        // Only the error's message is kept, not the error itself.
        return new Resource<>(Status.ERROR, null, error.getMessage(), null);
    }

    public static <T> Resource<T> error(@Nullable T data, GallazaErrorResponse gallazaErrorResponse) {
        // Only the message is copied and gallazaError stays null; a null response throws.
        return new Resource<>(Status.ERROR, data, gallazaErrorResponse.getMessage(), null);
    }
}
