package raldebex.DataTypes;

import java.util.Comparator;

/**
 * Sorts episodes by play count, most played first.
 */
public class PlayCountComp implements Comparator<Episode> {

	@Override
	public int compare(Episode lhs, Episode rhs) {
		return Integer.compare(rhs.Play_Count, lhs.Play_Count);
	}

}
