// Stand-in for the maker's platform SDK (not to be had): an event its receivers are told of.
package com.galvano.platform;

public class GalvanoEvent {
}
