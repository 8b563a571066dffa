package com.trello.rxlifecycle4.e;

import java.util.Objects;

public final class a_2 {

    /**
     * Returns arg unchanged, or throws NullPointerException carrying message when arg is null.
     */
    public static <T> T a(T arg, String message) {
        return Objects.requireNonNull(arg, message);
    }
}
