/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalmedex.capeconnect.call.context;

class CallContextImpl$1
{
}
