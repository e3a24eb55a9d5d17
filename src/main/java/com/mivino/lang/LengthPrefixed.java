package com.mivino.lang;

/**
 * Written with a u32 length (itself included) in front of the body.
 */
public interface LengthPrefixed extends Serializable
{
}
