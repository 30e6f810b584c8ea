package me.Ralvimex.dependency.org.apache.commons.io.filefilter;

import java.util.List;

/**
 * Defines operations for filters that apply conditionally.
 * <p>
 * For example an AndFileFilter applies each filter when
 * {@link IOFileFilter#accept(File)} is invoked.
 * These filters are marked with this interface.
 * As well as the filters conditionally applied, the AndFileFilter maintains
 * a list of IOFileFilter's (accessed using the methods defined here.)
 * </p>
 * <p>
 * Might be considered to belong in the filters framework but is separated out
 * to allow users of the filters framework to make the decision about passing
 * conditional filters to methods which must apply the filters conditionally.
 * </p>
 *
 */
public interface ConditionalFileFilter {

    /**
     * Adds the specified file filter to the list of filters
     * for this object.
     *
     * @param ioFileFilter the filter to be added.
     */
    void addFileFilter(IOFileFilter ioFileFilter);

    /**
     * Gets the list of filters for this object.
     *
     * @return the filters for this object.
     */
    List<IOFileFilter> getFileFilters();

    /**
     * Removes the specified file filter.
     *
     * @param ioFileFilter the filter to be removed.
     * @return {@code true} if the filter was found and removed, otherwise
     * {@code false}.
     */
    boolean removeFileFilter(IOFileFilter ioFileFilter);

    /**
     * Sets the filters for this object.
     *
     * This method can be used after construction to change the filters.
     * However, using this method removes the conditional nature of this class.
     * The filters handed to this method should be independent of each other.
     *
     * @param fileFilters  the new list of fileFilters.
     */
    void setFileFilters(List<IOFileFilter> fileFilters);
}
