package lanvorio.net.security;

/**
 * Define api for group manage interface for group
 */
public interface Group
{
    int getId();

    String getName();
}
