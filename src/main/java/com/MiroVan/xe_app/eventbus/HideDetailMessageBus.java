/*
 * Fieldless message class whose only member is a no-argument constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class HideDetailMessageBus {
    public HideDetailMessageBus() {
    }
}
