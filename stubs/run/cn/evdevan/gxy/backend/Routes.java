/*
 * Part of the backend replacement (see Backend): every endpoint the app calls, one area a class.
 */
package cn.evdevan.gxy.backend;

final class Routes {
	private Routes() {
	}

	static void install(Backend b) {
		AccountRoutes.install(b);
		HomeRoutes.install(b);
		PointsRoutes.install(b);
		ForumRoutes.install(b);
		MineRoutes.install(b);
		DiagnosisRoutes.install(b);
		ShopRoutes.install(b);
		DoctorRoutes.install(b);
		LookRoutes.install(b);
		BloodRoutes.install(b);
		DeviceDrugRoutes.install(b);
	}
}
