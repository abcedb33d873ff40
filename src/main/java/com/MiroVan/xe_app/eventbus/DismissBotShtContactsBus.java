/*
 * Empty class; an instance carries nothing but its own type.
 */
package com.MiroVan.xe_app.eventbus;

public class DismissBotShtContactsBus {
}
