/*
 * An empty Serializable class with no fields or behaviour.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class Parent implements Serializable {


}
