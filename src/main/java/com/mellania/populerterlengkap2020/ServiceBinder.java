/*
 * Lets a client in the same process that binds a service get the service object directly through
 * getService.
 */
package com.mellania.populerterlengkap2020;

import android.os.Binder;

/**
 * Hands a bound client the service itself (the client lives in the same process).
 */
public class ServiceBinder<T> extends Binder
{
  private final T service;

  public ServiceBinder(T service)
  {
    this.service = service;
  }

  public T getService()
  {
    return this.service;
  }
}
