/*
 * Adds no members; only its type sets it apart from the other GShareSystemPrimalMedia kinds.
 */
package com.ralbelio.gshare.share_media;

public class GShareSystemPrimalVideoMedia extends GShareSystemPrimalMedia {
}
