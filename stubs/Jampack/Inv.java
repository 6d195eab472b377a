// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** Inverse of a square complex matrix, by Gauss-Jordan elimination with partial pivoting. */
public class Inv
{
   public static Zmat o(Zmat a) throws JampackException
   {  int n = a.rows();
      if (n != a.columns()) throw new JampackException("Cannot invert a non-square matrix");
      Zmat m = Minus.add(a, new Zmat(n, n), 0.0);   // working copy
      Zmat x = new Zmat(n, n);
      for (int i=0; i<n; i++) x.re[i][i] = 1.0;
      for (int c=0; c<n; c++)
      {  int p = c;
         for (int r=c+1; r<n; r++) if (abs2(m, r, c) > abs2(m, p, c)) p = r;
         if (abs2(m, p, c) == 0.0) throw new JampackException("Singular matrix");
         swap(m, p, c);
         swap(x, p, c);
         // divide row c by the pivot
         double d = abs2(m, c, c), pr = m.re[c][c]/d, pi = -m.im[c][c]/d;
         scale(m, c, pr, pi);
         scale(x, c, pr, pi);
         for (int r=0; r<n; r++) if (r != c)
         {  double fr = m.re[r][c], fi = m.im[r][c];
            if (fr == 0.0 && fi == 0.0) continue;
            subtract(m, r, c, fr, fi);
            subtract(x, r, c, fr, fi);
         }
      }
      return x;
   }

   static double abs2(Zmat m, int r, int c) {return m.re[r][c]*m.re[r][c] + m.im[r][c]*m.im[r][c];}

   static void swap(Zmat m, int a, int b)
   {  double[] t = m.re[a]; m.re[a] = m.re[b]; m.re[b] = t;
      t = m.im[a]; m.im[a] = m.im[b]; m.im[b] = t;
   }

   /** row r times (fr + i fi) */
   static void scale(Zmat m, int r, double fr, double fi)
   {  for (int j=0; j<m.re[r].length; j++)
      {  double re = m.re[r][j];
         m.re[r][j] = re*fr - m.im[r][j]*fi;
         m.im[r][j] = re*fi + m.im[r][j]*fr;
      }
   }

   /** row r minus (fr + i fi) times row c */
   static void subtract(Zmat m, int r, int c, double fr, double fi)
   {  for (int j=0; j<m.re[r].length; j++)
      {  m.re[r][j] -= fr*m.re[c][j] - fi*m.im[c][j];
         m.im[r][j] -= fr*m.im[c][j] + fi*m.re[c][j];
      }
   }
}
