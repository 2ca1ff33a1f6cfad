/*
 * Represents a failed outcome: Failure wraps a Throwable. exceptionOrNull takes any object,
 * returning the wrapped throwable when it is a Failure and null for every other value, including
 * null, which counts as success.
 */
package app.lang;

import java.io.Serializable;

import android.support.v4.media.b_2;

import intrinsics.NullChecks;

public final class Result<T> implements Serializable {
    public static final Throwable exceptionOrNull(Object result) {
        // The instanceof test is false for null, so a null result yields null rather than
        // throwing.
        Result.Failure failure = result instanceof Result.Failure ? (Result.Failure)result : null;
        return failure != null ? failure.exception : null;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        public String toString() {
            return b_2.e("Failure(").append(this.exception).append(')').toString();
        }

        public boolean equals(Object other) {
            // Equal only to another Failure whose exception matches by NullChecks.areEqual; any
            // other type gives false.
            if (other instanceof Result.Failure) {
                Result.Failure failure = (Result.Failure)other;
                if (NullChecks.areEqual(this.exception, failure.exception)) {
                    return true;
                }
            }

            return false;
        }

        public int hashCode() {
            return this.exception.hashCode();
        }
    }
}
