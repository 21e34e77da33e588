package pe.drabevel;

// a place on the battlefield; Prediction keeps its fields of this type
class Point {
}
