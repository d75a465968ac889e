package renvotec.ursmobilesafety.app.adapter;

/**
 * Declares an empty package-private class with no members or behaviour.
 */
class NoOpFilter
{
}
