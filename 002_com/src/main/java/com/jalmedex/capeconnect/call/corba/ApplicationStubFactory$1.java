/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalmedex.capeconnect.call.corba;

class ApplicationStubFactory$1
{
}
