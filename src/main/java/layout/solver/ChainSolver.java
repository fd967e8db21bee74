package layout.solver;

import java.util.ArrayList;

import linear.EquationRow;
import linear.EquationSystem;
import linear.Variable;

/**
 * Adds the constraints of chains to the solver.
 */
class ChainSolver
{
	/**
	 * Applies the constraints of all chains in the given orientation.
	 */
	static void applyChain(WidgetContainer layout, EquationSystem system,
						   int orientation)
	{
		int offset;
		int chainsSize;
		ChainInfo[] chainArray;
		// anchors[offset] is the start side and anchors[offset + 1] the end side. Offset 0 is
		// horizontal and 2 is vertical. Any orientation other than 0 is treated as vertical.
		if(orientation == 0)
		{
			offset = 0;
			chainsSize = layout.horizontalChainCount;
			chainArray = layout.horizontalChains;
		} //if
		else
		{
			offset = 2;
			chainsSize = layout.verticalChainCount;
			chainArray = layout.verticalChains;
		} //else

		for(int i = 0; i < chainsSize; i ++)
		{
			ChainInfo chain = chainArray[i];
			// Each chain is prepared before its constraints are added.
			chain.prepare();
			applyChainLink(layout, system, orientation, offset, chain);
		} //for
	} //applyChain(WidgetContainer, EquationSystem, int)


	/**
	 * Applies the constraints of a single chain.
	 */
	static void applyChainLink(WidgetContainer layout,
							   EquationSystem system,
							   int orientation, int offset,
							   ChainInfo chainLink)
	{
		Widget first = chainLink.first;
		Widget last = chainLink.last;
		Widget firstVisibleWidget = chainLink.firstVisible;
		Widget lastVisibleWidget = chainLink.lastVisible;
		Widget head = chainLink.head;
		Widget begin = first;
		boolean wrapContent = layout.sizeModes[orientation] == Widget.SizeMode.WRAP_CONTENT;

		boolean isChainSpread = false;
		boolean isChainSpreadInside = false;
		boolean isChainPacked = false;

		//what kind of linkage.
		if(orientation == 0)
		{
			// Style 0 is spread, 1 spread inside and 2 packed. Other values set no flag, so only
			// the start, end, wrap and weight steps apply.
			isChainSpread = head.horizontalChainStyle == 0;
			isChainSpreadInside = head.horizontalChainStyle == 1;
			isChainPacked = head.horizontalChainStyle == 2;
		} //if
		else
		{
			isChainSpread = head.verticalChainStyle == 0;
			isChainSpreadInside = head.verticalChainStyle == 1;
			isChainPacked = head.verticalChainStyle == 2;
		} //else


		//attach left/top constraints of the link into the solver.
		boolean done = false;
		Widget current = begin;
		// Walks from first along end-anchor targets. It stops at the first widget whose successor
		// does not link its start back to it.
		while(!done)
		{
			Anchor left = current.anchors[offset];

			// Strength is 4 by default and 1 for the packed begin. Other packed widgets get 5, as
			// do non-packed match-constraint widgets.
			int strength = 4;
			if(isChainPacked)
			{
				strength = 1;
			} //if

			int margin = left.getMargin();
			boolean isMatchConstraint =
					current.sizeModes[orientation] == Widget.SizeMode.MATCH_CONSTRAINT
					&& current.matchConstraintDefaults[orientation] == 0;

			// Inside the chain the gap also includes the previous widget's end margin. The begin
			// uses only its own margin.
			if(left.target != null && current != begin)
			{
				margin += left.target.getMargin();
			} //if

			if(isChainPacked && current != begin && current != firstVisibleWidget)
			{
				strength = 5;
			} //if

			if(left.target != null)
			{
				// The first visible widget's minimum gap uses strength 6, every other widget 8.
				if(current == firstVisibleWidget)
				{
					system.addGreaterThan(left.variable, left.target.variable, margin, 6);
				} //if
				else
				{
					system.addGreaterThan(left.variable, left.target.variable, margin, 8);
				} //else
				if(isMatchConstraint && !isChainPacked)
				{
					strength = 5;
				} //if
				system.addEquality(left.variable, left.target.variable, margin, strength);
			} //if

			if(wrapContent)
			{
				if(current.getVisibility() != 8
						&& current.sizeModes[orientation] == Widget.SizeMode.MATCH_CONSTRAINT)
				{
					system.addGreaterThan(current.anchors[offset + 1].variable,
							current.anchors[offset].variable, 0, 5);
				} //if
				// In wrap content, every start stays at or after the layout's start.
				system.addGreaterThan(current.anchors[offset].variable, layout.anchors[offset].variable, 0, 8);
			} //if

			//the next widget only counts if it links back to this one.
			Widget next = current.anchors[offset + 1].target != null ?
					current.anchors[offset + 1].target.owner : null;
			if(next != null && (next.anchors[offset].target == null
					|| next.anchors[offset].target.owner != current))
			{
				next = null;
			} //if

			if(next != null)
			{
				current = next;
			} //if
			else
			{
				done = true;
			} //else
		} //while

		//next, attach the right/bottom constraint of the link into the solver.
		if(lastVisibleWidget != null
				&& last.anchors[offset + 1].target != null)
		{
			Anchor right = lastVisibleWidget.anchors
					[offset + 1];
			if(lastVisibleWidget.sizeModes[orientation] == Widget.SizeMode.MATCH_CONSTRAINT
					&& lastVisibleWidget.matchConstraintDefaults[orientation] == 0
					&& !isChainPacked && right.target.owner == layout)
			{
				system.addEquality(right.variable, right.target.variable, -right.getMargin(), 5);
			} //if
			else if(isChainPacked && right.target.owner == layout)
			{
				system.addEquality(right.variable, right.target.variable, -right.getMargin(), 4);
			} //if
			system.addLowerThan(right.variable,
					last.anchors[offset + 1].target.variable, -right.getMargin(), 6);
		} //if

		//apply the ending side, wrap content if we are solving wrap content on
		//that dimension.
		if(wrapContent)
		{
			// In wrap content, the layout's end stays at or beyond the chain's end plus its
			// margin.
			system.addGreaterThan(layout.anchors[offset + 1].variable,
					last.anchors[offset + 1].variable, last.anchors[offset + 1].getMargin(), 8);
		} //if

		//phase 3: assign dimensions to the chain
		ArrayList<Widget> widgets = chainLink.weightedWidgets;
		if(widgets != null)
		{
			int widgetsSize = widgets.size();

			if(widgetsSize > 1)
			{
				// With undefined, non-complex weights, each match widget counts 1. Three such
				// widgets give a total of 3.
				float totalWeight = chainLink.undefinedWeights
						&& !chainLink.complexWeights ? chainLink.matchCount : chainLink.totalWeight;

				//starting widget in the group
				Widget groupBegin = null;

				//weights for the group
				float groupWeight = 0;

				//current widget.
				for (int k = 0; k < widgetsSize; k++) {
					Widget widgetTo = widgets.get(k);

					//current weight of the widget.
					float thisWeight = widgetTo.weights[orientation];

					//negative weight: fixed size with complex weights, otherwise a weight of 1.
					if (thisWeight < 0) {
						// A negative weight fixes the size only with complex weights. Otherwise it
						// counts as 1.
						if (chainLink.complexWeights) {
							system.addEquality(widgetTo.anchors[offset + 1].variable,
									widgetTo.anchors[offset].variable, 0, 4);
							continue;
						} //if
						thisWeight = 1;
					} //if

					//zero weight: the widget gets no size.
					if (thisWeight == 0) {
						system.addEquality(widgetTo.anchors[offset + 1].variable,
								widgetTo.anchors[offset].variable, 0, 8);
					} //if
					else {
						// Each widget with a nonzero weight is related to the previous one.
						// Zero-weight widgets are never used as partners.
						if (groupBegin != null) {
							EquationRow row = system.createRow();
							row.setEqualMatchDimensions(groupWeight,
									totalWeight,
									thisWeight,
									groupBegin.anchors[offset].variable,
									groupBegin.anchors[offset + 1].variable,
									widgetTo.anchors[offset].variable,
									widgetTo.anchors[offset + 1].variable);
							system.addConstraint(row);
						} //if
						groupWeight = thisWeight;
						groupBegin = widgetTo;
					} //else
				} //for
			} //if
		} //if


		//packed chain or a single visible widget: place it with the head's bias.
		if(firstVisibleWidget != null
				&& (firstVisibleWidget == lastVisibleWidget || isChainPacked))
		{
			Anchor left = first.anchors[offset];
			Anchor right = last.anchors[offset + 1];

			Variable firstTarget = left.target != null ? left.target.variable : null;
			Variable lastTarget = right.target != null ? right.target.variable : null;
			Anchor firstLeft = firstVisibleWidget.anchors
					[offset];
			Anchor lastRight = lastVisibleWidget.anchors
					[offset + 1];

			// Both outer targets are required. The whole chain is centred with the head's bias at
			// strength 7.
			if(firstTarget != null && lastTarget != null)
			{
				float biasVal = orientation == 0 ? head.horizontalBias : head.verticalBias;
				int leftMargin = firstLeft.getMargin();
				int rightMargin = lastRight.getMargin();

				system.addCentering(
						firstLeft.variable, firstTarget, leftMargin,
						biasVal, lastTarget, lastRight.variable, rightMargin, 7);
			} //if
		} //if

		//distributed SPREAD of remaining space in the chain link - multiple
		//widgets.
		else if(isChainSpread && firstVisibleWidget != null)
		{
			int count = chainLink.matchCount;
			// When every widget is a match widget, strength 8 is used instead of 5.
			boolean equalMatchErt = count > 0 && chainLink.widgetCount == count;

			Widget current1 = firstVisibleWidget;
			Widget next = null;
			Widget previous = firstVisibleWidget;
			// previous tracks the last widget whose visibility is not 8. next skips widgets with
			// visibility 8.
			for(; current1 != null;
				previous = current1.getVisibility() != 8 ? current1 : previous,
						current1 = next)
			{
				next = current1.nextChainWidgets[orientation];
				while(next != null && next.getVisibility() == 8)
				{
					next = next.nextChainWidgets[orientation];
				} //while

				// With no later visible widget, continue runs the update step. That sets current1
				// to null and ends the loop.
				if(next == null && current1 != lastVisibleWidget)
				{
					continue;
				} //if

				Anchor leftArrow = current1.anchors[offset];
				Variable firstTarget = leftArrow.variable;
				Variable firstAnchor = leftArrow.target != null
						?
						leftArrow.target.variable : null;
				// The start is anchored to the previous visible widget's end. The first visible
				// widget uses first's start target, bypassing hidden leading widgets.
				if(previous != current1)
				{
					firstAnchor = previous.anchors[offset + 1].variable;
				} //if
				else if(current1 == firstVisibleWidget)
				{
					firstAnchor = first.anchors[offset]
							.target != null ?
							first.anchors[offset].target.variable : null;
				} //else

				int leftMargin = leftArrow.getMargin();
				int rightMargin = current1.anchors[offset + 1].getMargin();

				Variable lastTarget = current1.anchors[offset + 1].variable;

				Anchor nextLeft;
				Variable nextAnchor;
				//last widgets right side (ei. center)
				if(next != null)
				{
					nextLeft = next.anchors[offset];
					nextAnchor = nextLeft.variable;
				} //if

				//last widget -- to the end of the container
				else
				{
					nextLeft = last.anchors[offset + 1].target;
					nextAnchor = nextLeft != null ? nextLeft.variable : null;
				} //else

				//include the margins of the neighbouring anchors
				if(nextLeft != null)
				{
					rightMargin += nextLeft.getMargin();
				} //if
				if(previous != null)
				{
					leftMargin += previous.anchors[offset + 1].getMargin();
				} //if

				int applyFlags = 5;
				if(equalMatchErt)
				{
					applyFlags = 8;
				} //if
				if(firstTarget != null
						&& firstAnchor != null
						&& nextAnchor != null
						&& lastTarget != null)
				{
					//first expected widget's left margin
					if(current1 == firstVisibleWidget)
					{
						leftMargin = firstVisibleWidget.anchors
								[offset].getMargin();
					} //if
					//last expected widget's right margin
					if(current1 == lastVisibleWidget)
					{
						rightMargin = lastVisibleWidget.anchors
								[offset + 1].getMargin();
					} //if
					// Each widget is centred at 0.5 between its neighbours.
					system.addCentering(
							firstTarget, firstAnchor, leftMargin, 0.5F,
							nextAnchor, lastTarget, rightMargin, applyFlags);
				} //if
			} //for
		} //else

		//spread inside chain
		else if(isChainSpreadInside && firstVisibleWidget != null)
		{
			boolean equalMatches = chainLink.matchCount > 0
					&& chainLink.widgetCount == chainLink.matchCount;

			Widget expecteds = firstVisibleWidget;
			Widget expectedsParent = expecteds;
			Widget expectedsChild = null;
			while(expecteds != null)
			{
				expectedsChild = expecteds.nextChainWidgets[orientation];
				while(expectedsChild != null
						&& expectedsChild.getVisibility() == 8)
				{
					expectedsChild = expectedsChild.nextChainWidgets[orientation];
				} //while

				// The first and last visible widgets are skipped here. They are anchored to the
				// chain ends further down.
				if(expecteds == firstVisibleWidget
						|| expecteds == lastVisibleWidget
						|| expectedsChild == null)
				{
					expectedsParent = expecteds.getVisibility() != 8 ?
							expecteds : expectedsParent;
					expecteds = expectedsChild;
					continue;
				} //if

				if(expectedsChild == lastVisibleWidget)
				{
					expectedsChild = null;
				} //if

				Anchor left = expecteds.anchors[offset];
				Variable preTarget = left.variable;
				Variable preLeft = left.target != null ?
						left.target.variable : null;
				// Always the previous visible widget's end. The start target read just above is
				// replaced.
				preLeft = expectedsParent.anchors[offset + 1].variable;
				Variable afterTarget;
				Variable afterRight;

				int leftMargin = left.getMargin();
				int rightMargin = expecteds.anchors[offset + 1].getMargin();

				//next visible widget, or the left side of the last visible one.
				Anchor childLeft;
				if(expectedsChild != null)
				{
					childLeft = expectedsChild.anchors
							[offset];
					afterTarget = childLeft.variable;
					afterRight = childLeft.target != null ?
							childLeft.target.variable : null;
				} //if
				else
				{
					childLeft = lastVisibleWidget.anchors
							[offset];
					afterTarget = childLeft != null ? childLeft.variable : null;
					afterRight = expecteds.anchors[offset + 1].variable;
				} //else

				if(childLeft != null)
				{
					rightMargin = rightMargin + childLeft.getMargin();
				} //if
				leftMargin = expectedsParent.anchors[offset + 1].getMargin() + leftMargin;

				int xMag = equalMatches ? 8 : 4;
				if(preTarget != null && preLeft != null
						&& afterTarget != null && afterRight != null)
				{
					system.addCentering(
							preTarget, preLeft, leftMargin, 0.5F,
							afterTarget, afterRight, rightMargin, xMag);
				} //if
				// A widget with visibility 8 never becomes the parent for the next one.
				if(expecteds.getVisibility() == 8)
				{
					expecteds = expectedsParent;
				} //if
				expectedsParent = expecteds;
				expecteds = expectedsChild;
			} //while

			Anchor leftEnd = firstVisibleWidget
					.anchors[offset];
			Anchor leftCap = first
					.anchors[offset].target;
			Anchor rightEnd = lastVisibleWidget
					.anchors[offset + 1];
			Anchor rightCap = last
					.anchors[offset + 1].target;
			// With one visible widget it is centred between both caps. Otherwise each end is held
			// to its cap at strength 5.
			if(leftCap != null)
			{
				if(firstVisibleWidget != lastVisibleWidget)
				{
					system.addEquality(leftEnd.variable, leftCap.variable, leftEnd.getMargin(), 5);
				} //if
				else if(rightCap != null)
				{
					system.addCentering(
							leftEnd.variable, leftCap.variable, leftEnd.getMargin(), 0.5F,
							rightEnd.variable, rightCap.variable, rightEnd.getMargin(), 5);
				} //else
			} //if
			if(rightCap != null && firstVisibleWidget != lastVisibleWidget)
			{
				system.addEquality(rightEnd.variable, rightCap.variable, -rightEnd.getMargin(), 5);
			} //if
		} //else if

		//center the visible widgets between the outer targets of the chain.
		if((isChainSpread || isChainSpreadInside) && firstVisibleWidget != null)
		{
			if(firstVisibleWidget != lastVisibleWidget)
			{
				Variable firstTarget = firstVisibleWidget.anchors[offset].target != null ?
						firstVisibleWidget.anchors[offset].target.variable : null;
				Variable lastTarget = lastVisibleWidget.anchors[offset + 1].target != null ?
						lastVisibleWidget.anchors[offset + 1].target.variable : null;
				Anchor firstAnchor = firstVisibleWidget.anchors[offset];

				Anchor lastAnchor = lastVisibleWidget.anchors[offset + 1];
				// When last is hidden, the end target comes from last, not from the last visible
				// widget.
				if(lastVisibleWidget != last)
				{
					if(last.anchors[offset + 1].target != null)
					{
						lastTarget = last.anchors[offset + 1].target.variable;
					} //if
					else
					{
						lastTarget = null;
					} //else
				} //if

				if(firstVisibleWidget == lastVisibleWidget)
				{
					lastAnchor = firstVisibleWidget.anchors[offset + 1];
				} //if

				if(firstTarget != null && lastTarget != null)
				{
					int margin = 0 + firstVisibleWidget.anchors[offset].getMargin();
					int lastMargin = lastVisibleWidget.anchors[offset + 1].getMargin();

					system.addCentering(
							firstAnchor.variable, firstTarget, margin, 0.5F,
							lastTarget, lastAnchor.variable, lastMargin, 5);
				} //if
			} //if
		} //if
	} //applyChainLink(WidgetContainer, EquationSystem, int, int, ChainInfo)
} //class ChainSolver
