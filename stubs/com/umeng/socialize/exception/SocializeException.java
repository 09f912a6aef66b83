// Stand-in for Umeng social's SocializeException: an error reported to sign-in listeners.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
