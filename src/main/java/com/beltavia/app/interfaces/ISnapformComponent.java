package com.beltavia.app.interfaces;

/**
 * A viewer embedded as a component in a host program's own window.
 */
public interface ISnapformComponent
{
}
