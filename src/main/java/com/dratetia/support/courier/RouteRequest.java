/*
 * An immutable route value made by its Builder, whose setters return the builder for chaining.
 */
package com.dratetia.support.courier;

import android.os.Bundle;

/**
 * A route to a screen: the courier module, the action that picks the screen, and the extras the
 * screen receives.
 */
public class RouteRequest {

    private final String module;
    private final String action;
    private final Bundle extras;

    /**
     * The fields are copied at build time, so later builder changes do not affect a built request,
     * though the Bundle reference is shared.
     */
    private RouteRequest(Builder builder) {
        this.module = builder.module;
        this.action = builder.action;
        this.extras = builder.extras;
    }

    public String getModule() {
        return module;
    }

    public String getAction() {
        return action;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Unset fields stay null, and build does not check them.
     */
    public static class Builder {
        private String module;
        private String action;
        private Bundle extras;

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder extras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public RouteRequest build() {
            return new RouteRequest(this);
        }
    }
}
