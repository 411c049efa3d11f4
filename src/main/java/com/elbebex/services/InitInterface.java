/*
 * Declares two setup methods, init and setListener, that implementers must provide.
 */
package com.elbebex.services;

public interface InitInterface {
    void init();

    void setListener();
}
