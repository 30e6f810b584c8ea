// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.meta.BookMeta;

/** The meta of a book: title, author and pages (numbered from 1). */
public class CraftMetaBook extends CraftMetaItem implements BookMeta {
	private String mTitle;
	private String mAuthor;
	private List<String> mPages = new ArrayList<>();

	public CraftMetaBook(CraftMetaItem other) {
		super(other);
		if (other instanceof CraftMetaBook book) {
			mTitle = book.mTitle;
			mAuthor = book.mAuthor;
			mPages = new ArrayList<>(book.mPages);
		}
	}

	@Override
	public boolean setTitle(String title) {
		if (title != null && title.length() > 32) {
			return false;
		}
		mTitle = title;
		return true;
	}

	@Override
	public void setAuthor(String author) {
		mAuthor = author;
	}

	@Override
	public void setPages(List<String> pages) {
		mPages = new ArrayList<>();
		// No limit on page count or page length here. The real book meta stops adding pages past
		// its page cap and shortens pages that are too long.
		for (String page : pages) {
			mPages.add(page == null ? "" : page);
		}
	}

	@Override
	public void setPages(String... pages) {
		setPages(Arrays.asList(pages));
	}

	@Override
	public void addPage(String... pages) {
		for (String page : pages) {
			mPages.add(page == null ? "" : page);
		}
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && mTitle == null && mAuthor == null && mPages.isEmpty();
	}

	@Override
	public CraftMetaBook clone() {
		return new CraftMetaBook(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		CraftMetaBook other = (CraftMetaBook) obj;
		return Objects.equals(mTitle, other.mTitle) && Objects.equals(mAuthor, other.mAuthor)
			&& mPages.equals(other.mPages);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), mTitle, mAuthor, mPages);
	}
}
