package com.solvevio.auth.share

/**
 * Something that can be shared: text, an image, a video or a web page.
 */
interface IShareMedia
