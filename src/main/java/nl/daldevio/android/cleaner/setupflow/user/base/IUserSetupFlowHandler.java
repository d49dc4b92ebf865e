/*
 * Contract the host activity offers to setup pages: loading a page by fragment or by type, and
 * keeping the email, hashed password and person name shared between pages.
 */
package nl.daldevio.android.cleaner.setupflow.user.base;

import android.support.v4.app.Fragment;

public interface IUserSetupFlowHandler
{
	public void loadUserSetupPage(Fragment fragment);
	public void loadUserSetupPage(UserSetupFlowFragmentType type);
    public String getLoginEmail();
	public String getLoginHashedPassword();
	public void setLoginEmailAndHashedPassword(String email, String hashedPassword);
	public void setPersonName(String personName);
    public String getPersonName();
}
