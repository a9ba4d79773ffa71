/*
 * Declares AppHelper, a class with no members, constructor arguments or behaviour.
 */
package com.mibetra.nxj.common

class AppHelper
