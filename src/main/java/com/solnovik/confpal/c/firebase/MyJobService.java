/*
 * Declares an empty public class with no fields or methods.
 */
package com.solnovik.confpal.c.firebase;

public class MyJobService
{
}
