/*
 * Click handler that forwards any view click to its activity's goBack().
 */
package base;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

	public final BaseActivity act;


	public BackClickListener(BaseActivity act) {
		this.act = act;
	}


	@Override
	public void onClick(View v) {
		act.goBack();
	}

}
