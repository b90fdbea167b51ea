package com.bravetro.dir;

/**
 * Base class of the directory contracts; it holds nothing of its own.
 */
public class BaseProvider {
}
