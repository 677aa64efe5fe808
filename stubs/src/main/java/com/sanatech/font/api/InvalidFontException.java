// Stand-in for the HTML renderer's exception for a font it cannot have.
package com.sanatech.font.api;

public class InvalidFontException extends RuntimeException {
}
