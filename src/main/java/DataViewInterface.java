/**
 * Three view switches an implementer must provide: logView, linearView, quikView.
 */
public interface DataViewInterface {

	public void logView();
	public void linearView();
	public void quikView();
}
