/*
 * Declares an empty class with no fields or methods.
 */
package com.prinotix.znjxpt.authority;

public class UserAuthority {
}
