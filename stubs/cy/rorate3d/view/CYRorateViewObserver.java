package cy.rorate3d.view;

/**
 * Stand-in for the 3D rotating view library's observer: told which face is in front and the
 * measured size.
 */
public interface CYRorateViewObserver {
	void getRorateCurrentView(int item);

	void getRorateViewMeasured(int width, int height);
}
