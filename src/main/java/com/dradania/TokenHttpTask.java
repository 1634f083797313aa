package com.dradania;

/**
 * Token requests are the same POST of URL, User-Agent value and body that ClassPadHttpTask makes.
 */
class TokenHttpTask extends ClassPadHttpTask {
}
