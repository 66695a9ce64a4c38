package com.galrotor.component.sqhttpdns.manager;

/**
 * Empty final class with no fields or methods, so it carries no behaviour.
 */
public final class HttpDnsCacheManager$$ExternalSyntheticBackport1 {
}
