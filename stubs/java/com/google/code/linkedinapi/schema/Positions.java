// Stand-in for linkedin-j's Positions: a member's positions, current first.
package com.google.code.linkedinapi.schema;

import java.util.ArrayList;
import java.util.List;

public class Positions {

	private final List<Position> positionList = new ArrayList<Position>();

	public List<Position> getPositionList() {
		return positionList;
	}
}
