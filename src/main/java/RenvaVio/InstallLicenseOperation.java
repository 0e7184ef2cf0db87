/*
 * Refuses every licence activation by throwing an ActionException coded coreInstallLicense, whose
 * message ends with LicenseManager's no-licence description.
 */
package RenvaVio;

/**
 * coreInstallLicense (ActivateLicense, InstallTrialLicense): a licence would come from the vendor's
 * licence server, which is not available; activation is refused and no licence is ever installed.
 */
public class InstallLicenseOperation implements InsightAction {
  @Override
  public void execute(ActionContext context) throws ActionException {
    throw new ActionException("coreInstallLicense", "The license request was refused. " + LicenseManager.getLicenseDesc());
  }
}
