/*
 * Read access to a list of channels, its count, and whether more remain.
 */
package raldebex.Managers.Interfaces;

import java.util.List;

import raldebex.DataTypes.Channel;

public interface IChannelsCollection {
	public int getChannelsCount();
	public List<Channel> getChannels();
	
	public boolean hasMoreChannels();
}
