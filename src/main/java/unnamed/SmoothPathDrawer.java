/*
 * Draws a smooth curve through a polyline by turning each run of four consecutive points into one
 * cubic Bézier segment between the middle two. drawSmoothCurve checks the flat x,y array and calls
 * computeControlPoints once per window to get that segment's two control points. It then builds a
 * single Path and draws it once.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SmoothPathDrawer {

    /**
     * 绘制平滑的折线
     * 绘制曲线的原理是基于相邻四个点计算控制点来画三次贝塞尔曲线，
     * 因此至少要有四个点才能画出曲线，
     * 曲线从第二个点画到倒数第二个点，首尾两点只用于计算控制点
     *
     * @param canvas 画布对象
     * @param paint  画笔对象
     * @param pts    折线的关键点坐标（x、y 交替排列）
     */
    public static void drawSmoothCurve(Canvas canvas, Paint paint, float[] pts) {
        // Anything shorter than 8 floats, or an odd length that would leave an x without its y,
        // draws nothing.
        if (null == pts || pts.length < 8 || pts.length % 2 == 1)
            return;
        // 计算每条曲线的控制点数值， 保存在_vct_pts_ctrl数组中, 每条曲线有两个控制点
        float[] _vct_pts_ctrl = new float[2 * 2 * (pts.length / 2 - 3)];
        // length / 4 equals the segment count; window i starts at float 2i and covers points i
        // through i+3.
        for (int i = 0; i < _vct_pts_ctrl.length / 4; i++) {
            int pt_index = i * 2;
            double[] _v_ctrl =
                computeControlPoints(pts[pt_index + 0], pts[pt_index + 1],
                        pts[pt_index + 2], pts[pt_index + 3],
                        pts[pt_index + 4], pts[pt_index + 5],
                        pts[pt_index + 6], pts[pt_index + 7], 1);

            // 保存控制点
            _vct_pts_ctrl[i * 4 + 0] = (float) _v_ctrl[0];
            _vct_pts_ctrl[i * 4 + 1] = (float) _v_ctrl[1];
            _vct_pts_ctrl[i * 4 + 2] = (float) _v_ctrl[2];
            _vct_pts_ctrl[i * 4 + 3] = (float) _v_ctrl[3];
        }

        // 画线
        Path path = new Path();
        // The curve starts at point 1, because point 0 only shapes the first control point.
        path.moveTo(pts[2], pts[3]); // 移动到起点
        // Segment i ends at point i+2; with 5 points the segments end at points 2 and 3, and point
        // 4 only shapes control points.
        for (int i = 0; i < pts.length / 2 - 3; i++) {
            path.cubicTo(_vct_pts_ctrl[i * 4], _vct_pts_ctrl[i * 4 + 1],
                    _vct_pts_ctrl[i * 4 + 2], _vct_pts_ctrl[i * 4 + 3],
                    pts[i * 2 + 4], pts[i * 2 + 5]);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 计算v2到v3之间曲线的两个控制点：取相邻线段的中点，按线段长度的比例在两个中点的连线上取分割点，
     * 再把该连线平移到分割点与顶点重合的位置，ratio 为控制点沿连线到中点方向的缩放系数
     *
     * @return 控制点1和控制点2的坐标 {x1, y1, x2, y2}
     */
    private static double[] computeControlPoints(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double ratio) {
        // 计算v1v2的中点
        double midv1v2_x, midv1v2_y;
        midv1v2_x = (x1 + x2) / 2;
        midv1v2_y = (y1 + y2) / 2;
        // 计算v2v3的中点
        double midv2v3_x, midv2v3_y;
        midv2v3_x = (x2 + x3) / 2;
        midv2v3_y = (y2 + y3) / 2;
        // 计算v3v4的中点
        double midv3v4_x, midv3v4_y;
        midv3v4_x = (x3 + x4) / 2;
        midv3v4_y = (y3 + y4) / 2;

        // 计算v1v2和v2v3的长度的比例
        double dist1, dist2;
        dist1 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        dist2 = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
        // If v1, v2 and v3 coincide, both distances are 0 and k1 becomes NaN, which carries into
        // the control point; k2 behaves the same way for v2, v3 and v4.
        double k1 = dist1 / (dist1 + dist2);

        // 计算v2v3和v3v4的长度的比例
        double dist4, k2;
        dist4 = Math.sqrt((x3 - x4) * (x3 - x4) + (y3 - y4) * (y3 - y4));
        k2 = dist2 / (dist2 + dist4);

        //确定控制点1
        double xm1, ym1;
        xm1 = midv1v2_x + (midv2v3_x - midv1v2_x) * k1;
        ym1 = midv1v2_y + (midv2v3_y - midv1v2_y) * k1;
        double ctrl1_x, ctrl1_y;
        // The xm1 terms cancel, leaving v2 + (midv2v3 - xm1) * ratio. Example with (0,0), (1,0),
        // (2,0), (3,0): k1 = 0.5 and xm1 = 1.0, so ctrl1_x = 1 + (1.5 - 1) = 1.5.
        ctrl1_x = xm1 + (midv2v3_x - xm1) * ratio + x2 - xm1;
        ctrl1_y = ym1 + (midv2v3_y - ym1) * ratio + y2 - ym1;
        //确定控制点2
        double xm2, ym2;
        xm2 = midv2v3_x + (midv3v4_x - midv2v3_x) * k2;
        ym2 = midv2v3_y + (midv3v4_y - midv2v3_y) * k2;
        double ctrl2_x, ctrl2_y;
        // This likewise reduces to v3 + (midv2v3 - xm2) * ratio. In the same example xm2 = 2.0, so
        // ctrl2_x = 2 + (1.5 - 2) = 1.5, and collinear points stay a straight line.
        ctrl2_x = xm2 + (midv2v3_x - xm2) * ratio + x3 - xm2;
        ctrl2_y = ym2 + (midv2v3_y - ym2) * ratio + y3 - ym2;

        return new double[]{ctrl1_x, ctrl1_y, ctrl2_x, ctrl2_y};
    }
}
