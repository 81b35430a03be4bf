/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.telvaren.xdj.umeng;

public class WBShareActivity {
}
